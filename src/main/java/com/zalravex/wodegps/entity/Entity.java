/*
 * Empty public class with no fields or methods.
 */
package com.zalravex.wodegps.entity;

public class Entity {
}
