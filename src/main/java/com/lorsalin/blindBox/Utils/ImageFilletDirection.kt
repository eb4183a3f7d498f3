/*
 * Enumerates five choices: all sides, or left, top, right, bottom.
 */
package com.lorsalin.blindBox.Utils

enum class ImageFilletDirection {
    All,
    Left,
    Top,
    Right,
    Bottom
}
