package com.lorralor.mycard.unity;

public final class R {
}
