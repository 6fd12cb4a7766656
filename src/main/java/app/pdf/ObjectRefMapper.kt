package app.pdf

import androidx.compose.ui.geometry.Offset

/**
 * Вариант 0 строит ссылку на PDF-объект вида `N 0 R`, иначе возвращает список из одного значения.
 */
class ObjectRefMapper(
    val dst: Int,
    val src: Int
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        return when (src) {
            // PDF reference as value*2+dst, e.g. value 3 with dst 1 gives "7 0 R". Other variants
            // require an Offset argument.
            0 -> "${(p1 as Number).toInt() * 2 + dst} 0 R"
            else -> {
                p1 as Offset
                listOf(dst)
            }
        }
    }
}
