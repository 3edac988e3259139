/*
 * Wraps Material 3 TextField in a styled input. The container uses surfaceVariant whether focused
 * or not. Indicator lines are transparent except in the error state, and disabled text uses
 * onSurfaceVariant. Placeholder text takes a color derived from surfaceVariant with its contrast
 * adjusted by 0.3. Callers own the text state: value comes in and each edit goes out through
 * onValueChange.
 */
package com.zenmebex.android.features.messages.ui.components

import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.tooling.preview.Preview

import com.zenmebex.android.features.core.ui.components.DesignColor
import com.zenmebex.android.features.core.ui.components.designColorFor
import com.zenmebex.android.features.core.ui.themes.PreviewTheme
import com.zenmebex.android.features.core.ui.themes.brightnessAdjustedContrast
import com.zenmebex.android.features.core.ui.themes.surfaceVariant

/**
 * Ignores its first lambda argument and derives the color only from the theme's surfaceVariant;
 * designColorFor resolves it at composition.
 */
val placeholderColor: DesignColor = DesignColor { _, getColor ->
  getColor(surfaceVariant).brightnessAdjustedContrast(0.3f)
}

@Composable
fun Input(
  value: String,
  modifier: Modifier = Modifier,
  shape: CornerBasedShape = MaterialTheme.shapes.medium,
  placeholder: @Composable (() -> Unit)? = null,
  leadingIcon: @Composable (() -> Unit)? = null,
  trailingIcon: @Composable (() -> Unit)? = null,
  enabled: Boolean = true,
  onValueChange: (String) -> Unit,
) {
  // Only focused and unfocused placeholder colors are set here, so the disabled placeholder falls
  // back to the TextFieldDefaults color.
  TextField(
    value = value,
    onValueChange = onValueChange,
    modifier = modifier,
    enabled = enabled,
    placeholder = placeholder,
    leadingIcon = leadingIcon,
    trailingIcon = trailingIcon,
    shape = shape,
    colors = TextFieldDefaults.colors(
      disabledTextColor = MaterialTheme.colorScheme.onSurfaceVariant,
      focusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
      unfocusedContainerColor = MaterialTheme.colorScheme.surfaceVariant,
      focusedIndicatorColor = Color.Transparent,
      unfocusedIndicatorColor = Color.Transparent,
      disabledIndicatorColor = Color.Transparent,
      errorIndicatorColor = MaterialTheme.colorScheme.error,
      focusedPlaceholderColor = designColorFor(placeholderColor),
      unfocusedPlaceholderColor = designColorFor(placeholderColor),
    ),
  )
}

@Composable
@Preview(showBackground = true)
fun InputPreview() = PreviewTheme {
  // With an empty value and no placeholder passed, this shows just the bare styled field.
  Input(value = "", onValueChange = {})
}
