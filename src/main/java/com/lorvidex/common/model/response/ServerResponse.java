package com.lorvidex.common.model.response;

/**
 * Class containing server response for requests, indicating if they were Successful or have failed.
 */
public class ServerResponse {

  private String message = "";
  private boolean error = false;

  /**
   * Both fields are fixed here and have no setters, so a response cannot change after it is built.
   */
  public ServerResponse(String message, boolean error) {
    this.message = message;
    this.error = error;
  }

  public String getMessage() {
    return message;
  }

  public boolean hasError() {
    return error;
  }
}
