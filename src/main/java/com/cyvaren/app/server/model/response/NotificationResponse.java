package com.cyvaren.app.server.model.response;

public class NotificationResponse {
}
