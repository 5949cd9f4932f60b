/*
 * A loading state change: whether loading is shown and the text shown with it.
 */
package com.mirozo.swing.loading;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class LoadingData {

    private boolean isLoading;

    private String text;
}
