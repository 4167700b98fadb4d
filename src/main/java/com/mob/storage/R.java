package com.mob.storage;

public final class R {}
