package com.talrobex.framework.rom;

import androidx.annotation.i0;

/**
 * Fallback when no vendor matcher accepts the device.
 */
public class GenericRom extends Rom {
    @Override
    public int getTypeId() {
        return 1;
    }

    @Override
    @i0
    public String getVersion() {
        return "";
    }
}
