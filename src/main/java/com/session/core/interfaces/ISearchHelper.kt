package com.session.core.interfaces

/**
 * The search module; its pages are ISearchPlugin plug-ins.
 */
interface ISearchHelper
