/*
 * Returns a pseudo-random int from 0 to 998 inclusive, using a new Random on each call.
 */
package com.ralviza.chat.mapper;

import java.util.Random;

public class RandomUtils
{
    public static int randomInt()
    {
        Random random = new Random();
        return random.nextInt(999);
    }

}
