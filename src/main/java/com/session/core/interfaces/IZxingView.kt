package com.session.core.interfaces

/**
 * A view that shows the camera and reads QR codes, made by IZxingHelper.createView.
 */
interface IZxingView
