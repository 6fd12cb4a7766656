package com.motorola.camera.ui.compose.composable
