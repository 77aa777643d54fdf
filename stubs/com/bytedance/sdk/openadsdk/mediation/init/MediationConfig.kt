// Stand-in for the ad SDK's mediation settings (see TTAdSdk.kt); the app sets none.
package com.bytedance.sdk.openadsdk.mediation.init

class MediationConfig private constructor() {
    class Builder {
        fun build() = MediationConfig()
    }
}
