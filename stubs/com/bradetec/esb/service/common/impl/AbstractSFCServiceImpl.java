/*
 * Stand-in for the ESB container's service base class, which is not rebuilt here: the container
 * loads a subclass and calls doInit, doStart, doService, doStop and doDestroy on it.
 */
package com.bradetec.esb.service.common.impl;

public abstract class AbstractSFCServiceImpl
{
}
