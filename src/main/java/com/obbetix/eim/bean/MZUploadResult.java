/*
 * Holds one public file path string, with no accessors or logic.
 */
package com.obbetix.eim.bean;

public class MZUploadResult {
    public String filePath;
}
