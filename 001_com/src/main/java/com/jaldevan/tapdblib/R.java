package com.jaldevan.tapdblib;

public final class R
{
    // constructor is private so this can't be instanciated
    private R()
    {
    }
}
