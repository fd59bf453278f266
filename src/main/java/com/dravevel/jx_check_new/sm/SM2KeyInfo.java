/*
 * Holds an SM2 public and private key as hex strings with plain accessors; it stores whatever it
 * is given without checking format or length.
 */
package com.dravevel.jx_check_new.sm;

/**
 * SM2 密钥信息（十六进制）
 */
public class SM2KeyInfo {

    private String publicKeyHex;
    private String privateKeyHex;

    public String getPublicKeyHex() {
        return publicKeyHex;
    }

    public void setPublicKeyHex(String publicKeyHex) {
        this.publicKeyHex = publicKeyHex;
    }

    public String getPrivateKeyHex() {
        return privateKeyHex;
    }

    public void setPrivateKeyHex(String privateKeyHex) {
        this.privateKeyHex = privateKeyHex;
    }
}
