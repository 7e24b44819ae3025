package com.obmelor.dxzhiyun.entity;

/**
 * Data that a mini-program sends to Flutter.
 */
public class WgtSendData {
}
