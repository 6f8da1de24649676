package com.ralviza.chat.mapper;

/**
 * Both directions currently pass the value through unchanged.
 */
public final class Codec
{
    public static String encode(String message){
        return message;
    }

    /**
     * Returns its argument unchanged, null included.
     */
    public static String decode(String obfMessage){
        return obfMessage;
    }
}
