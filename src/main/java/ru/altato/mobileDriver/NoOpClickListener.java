/*
 * Stateless, so the one shared INSTANCE can serve any number of dialogs; MainActivity uses it for
 * its close button.
 */
package ru.altato.mobileDriver;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
  public static final NoOpClickListener INSTANCE = new NoOpClickListener();

  // ничего не делает, диалог просто закрывается
  @Override
  public final void onClick(DialogInterface dialog, int which) {
  }
}
