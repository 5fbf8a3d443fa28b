package com.pb.spectrum.api.security;

/**
 * Permissions on a controlled entity, each one bit of an ACL mask.
 */
public enum ProductSecurityPermission {
    /**
     * Each mask is a distinct power of two, so masks combine by OR without overlap.
     */
    VIEW(1),
    MODIFY(2),
    CREATE(4),
    DELETE(8),
    EXECUTE(16);

    private final int mask;

    ProductSecurityPermission(int mask) {
        this.mask = mask;
    }

    public int getMask() {
        return mask;
    }

    /**
     * ORs the masks of the given permissions into one.
     */
    public static int convert(ProductSecurityPermission... permissions) {
        // No permissions give 0, and repeats change nothing. For example, VIEW, EXECUTE, VIEW
        // gives 1 | 16 = 17.
        int mask = 0;
        for (ProductSecurityPermission permission : permissions) {
            mask |= permission.getMask();
        }
        return mask;
    }
}
