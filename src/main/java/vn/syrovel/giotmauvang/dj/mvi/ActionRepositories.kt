package vn.syrovel.giotmauvang.dj.mvi

/**
 * Declares an empty class with no members or behaviour.
 */
class ActionRepositories {
}
