package com.zenridor.client.data

/** A server profile: its base URL and the host its sign-in cookie was taken for (null before sign-in). */
data class Profile(val baseUrl: String, val cookieHost: String?)
