/*
 * Base server URLs for API calls and for downloading uploaded files.
 */
package com.aldevia;

public interface Masterurl {
    String URL = "https://media-server.example/5dplayer/";
    String URLDownload = "https://media-server.example/5dplayer/uploads/";
}
