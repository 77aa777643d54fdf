// Stand-in for the ad SDK's mediation slot settings (see TTAdSdk.kt); the app sets none.
package com.bytedance.sdk.openadsdk.mediation.ad

class MediationAdSlot private constructor() {
    class Builder {
        fun build() = MediationAdSlot()
    }
}
