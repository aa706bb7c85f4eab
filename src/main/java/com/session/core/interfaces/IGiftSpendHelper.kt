package com.session.core.interfaces

/**
 * The module where a store issues its gifts.
 */
interface IGiftSpendHelper
