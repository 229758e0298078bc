/*
 * Fallback chosen when no vendor check matches; it reports type id 1 and an empty version.
 */
package com.talrobex.framework.rom;

import androidx.annotation.Nullable;

public class GenericRom extends Rom {
    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    @Nullable
    public String getVersion() {
        return "";
    }
}
