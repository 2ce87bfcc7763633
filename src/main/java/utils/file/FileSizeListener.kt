package utils.file

/** Hears the summed size of each category as FileCategoryHelper.scanCategorySizes finds it. */
abstract class FileSizeListener {
    abstract fun onSizeCalculated(category: FileCategoryHelper.FileCategory, size: Long)
}
