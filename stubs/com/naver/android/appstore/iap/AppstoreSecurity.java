package com.naver.android.appstore.iap;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Stand-in for the Naver in-app purchase SDK: checks the store's signature over purchase data. */
public class AppstoreSecurity {

    /** True when signature (Base64) is a SHA1withRSA signature of data by the Base64 X.509 key. */
    public static boolean verify(String base64PublicKey, String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, 0))));
            sig.update(data.getBytes());
            return sig.verify(Base64.decode(signature, 0));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }
}
