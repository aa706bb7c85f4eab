package com.session.core.interfaces

/**
 * AppsFlyer attribution.
 */
interface IAppflyerHelper
