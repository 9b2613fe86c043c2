package com.zenvalin.mobile_sdk.api.server.model;

/** The cloud's answer to a ping: that it is up. */
public class Pong {
}
