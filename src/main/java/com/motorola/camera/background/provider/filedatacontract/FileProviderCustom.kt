package com.motorola.camera.background.provider.filedatacontract

import androidx.core.content.FileProvider

/** Provides public URI file access. */
class FileProviderCustom: FileProvider()
