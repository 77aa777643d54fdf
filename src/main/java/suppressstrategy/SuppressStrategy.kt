package suppressstrategy

/**
 * How a throwable suppresses another; made by ThrowableSuppressor.createStrategy().
 */
interface SuppressStrategy

/**
 * Has no members. createStrategy returns this by default.
 */
class DefaultSuppressStrategy : SuppressStrategy
