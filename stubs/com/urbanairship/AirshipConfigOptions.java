/*
 * Stand-in for the Urban Airship push SDK's take-off options (an outside push service, not served here).
 */
package com.urbanairship;

public class AirshipConfigOptions {
}
