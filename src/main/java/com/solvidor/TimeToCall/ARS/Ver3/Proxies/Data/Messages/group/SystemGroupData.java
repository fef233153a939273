/*
 * Pairs a message-type string with the GroupJsonData it refers to; the constructor stores both
 * through the setters without checks, so either may be null.
 */
package com.solvidor.TimeToCall.ARS.Ver3.Proxies.Data.Messages.group;

public class SystemGroupData {
 private String messageType;
 private GroupJsonData groupData;

 public SystemGroupData(String messageType, GroupJsonData groupData) {
  setMessageType(messageType);
  setGroupData(groupData);
 }

 public GroupJsonData getGroupData() {
  return groupData;
 }

 public String getMessageType() {
  return messageType;
 }

 public void setGroupData(GroupJsonData groupData) {
  this.groupData = groupData;
 }

 public void setMessageType(String messageType) {
  this.messageType = messageType;
 }
}
