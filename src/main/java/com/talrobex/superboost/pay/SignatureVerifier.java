package com.talrobex.superboost.pay;

import android.text.TextUtils;
import android.util.Base64;

import com.talrobex.framework.log.LogUtils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature on purchase data: SHA256withRSA over the UTF-8 bytes of the data,
 * with the app's RSA public key (base64 X.509). Any missing input or any error reads as a
 * signature that does not verify.
 */
public final class SignatureVerifier {

    private static final String TAG = "hwpay";
    private static final String SIGN_ALGORITHM = "SHA256WithRSA";

    private SignatureVerifier() {
    }

    public static boolean verify(String data, String signatureBase64, String publicKeyBase64) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(publicKeyBase64)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature signature = Signature.getInstance(SIGN_ALGORITHM);
            signature.initVerify(publicKey);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(signatureBase64, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtils.error(TAG, "signature check failed", e);
            return false;
        }
    }
}
