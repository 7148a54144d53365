/*
 * Declares an abstract class with no members, constructor parameters or behaviour.
 */
package com.ixtafen.proxy.base

abstract class BaseProxy
