/*
 * Selects which set of service and OAuth addresses BaseClient uses.
 */
package com.lorvidex.common.model;

public enum  Environment {
    STAGING, PRODUCTION, DEV;
}
