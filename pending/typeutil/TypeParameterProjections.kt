package typeutil

import k4.x_2
import u3.V

/**
 * Keeps one type parameter together with its in and out projections.
 */
class TypeParameterProjections(
    val typeParameter: V,
    val inProjection: x_2,
    val outProjection: x_2
)
