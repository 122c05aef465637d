package com.quadaren.hotmale.services.utils;

/**
 * The bus MainService listens to.
 */
public class ServiceBus extends EventBus {
}
