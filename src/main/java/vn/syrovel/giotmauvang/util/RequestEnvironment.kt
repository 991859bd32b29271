/*
 * Maps each deployment tier to the base URL of its request endpoint.
 */
package vn.syrovel.giotmauvang.util

enum class RequestEnvironment(val url: String) {
    DEV("https://dev.backend.example/request"),
    STAGING("https://staging.backend.example/request"),
    UAT("https://uat.backend.example/request"),
    LIVE("https://api.service.example/");
}
