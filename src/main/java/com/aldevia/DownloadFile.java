package com.aldevia;

public class DownloadFile {
}
