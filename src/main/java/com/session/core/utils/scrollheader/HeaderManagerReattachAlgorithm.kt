/*
 * Lists the tab reattach choices kept by DynamicHeaderManagerSettings.
 */
package com.session.core.utils.scrollheader

enum class HeaderManagerReattachAlgorithm
{

    None,

    SetDefaultForTabMovement
}
