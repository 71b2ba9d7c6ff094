package com.bratania.android.lockpattern.util;

import android.content.Context;

import com.bratania.android.lockpattern.widget.LockPatternView.Cell;

import java.util.List;

/**
 * Turns a pattern into the characters that are stored or handed back, and
 * back again. Without one, a pattern is kept as its SHA-1 hash.
 */
public interface IEncrypter {

    char[] encrypt(Context context, List<Cell> pattern);

    List<Cell> decrypt(Context context, char[] encryptedPattern);
}
