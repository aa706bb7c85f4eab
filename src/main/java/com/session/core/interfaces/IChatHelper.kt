package com.session.core.interfaces

/**
 * The chat module.
 */
interface IChatHelper
