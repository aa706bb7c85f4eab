package com.session.core.interfaces

/**
 * Adding a receipt.
 */
interface IAddReceiptHelper
