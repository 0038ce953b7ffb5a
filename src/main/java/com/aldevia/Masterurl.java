package com.aldevia;

public interface Masterurl {
    String URL = "http://media-server.example/5dplayer/";
    String URLDownload = "http://media-server.example/5dplayer/uploads/";
}
