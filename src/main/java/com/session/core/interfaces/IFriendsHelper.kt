package com.session.core.interfaces

/**
 * The friends module.
 */
interface IFriendsHelper
