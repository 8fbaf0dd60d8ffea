/*
 * Holds five independent on/off flags (transporter, task, order, transport, money). Each is a
 * primitive boolean, so it reads false until its setter is called, and nothing here links or
 * checks the flags against one another.
 */
package com.solrania.tusker.model.view;

public class Feature {
  private boolean isTransporter;
  private boolean isTask;
  private boolean isOrder;
  private boolean isTransport;
  private boolean isMoney;

  public boolean isTransporter() {
    return isTransporter;
  }

  public void setTransporter(boolean transporter) {
    isTransporter = transporter;
  }

  public boolean isTask() {
    return isTask;
  }

  public void setTask(boolean task) {
    isTask = task;
  }

  public boolean isOrder() {
    return isOrder;
  }

  public void setOrder(boolean order) {
    isOrder = order;
  }

  public boolean isTransport() {
    return isTransport;
  }

  public void setTransport(boolean transport) {
    isTransport = transport;
  }

  public boolean isMoney() {
    return isMoney;
  }

  public void setMoney(boolean money) {
    isMoney = money;
  }
}
