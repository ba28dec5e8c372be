/*
 * Time granularities, declared from coarsest (month) to finest (minute).
 */
package com.obbetix.eim.bean;

public enum DateFormatType {
    MONTH, DAY, HOUR, MIN
}
