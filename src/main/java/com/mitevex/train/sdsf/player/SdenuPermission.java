package com.mitevex.train.sdsf.player;

/** Kept by VideoActivity; no member of it is called (permissions go through requestPermissions). */
public class SdenuPermission {
}
