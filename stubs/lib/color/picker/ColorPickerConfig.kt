// Stand-in for lib.color.picker's ColorPickerConfig: the shape and colours of the picker's hue ring.
package lib.color.picker

/**
 * [ringInner]: the ring's inner radius as a share of its outer radius; [startAngle]: where red sits,
 * in degrees clockwise from three o'clock; [padding]: space around the ring as a share of the view's
 * half size; [saturation]: the saturation of the ring's colours (their value is full).
 */
class ColorPickerConfig(
    val ringInner: Float,
    val startAngle: Float,
    val padding: Float,
    val saturation: Float
)
