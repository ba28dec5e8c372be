/*
 * Holds a full user profile on top of the base info: verification flags, coin total, tags, social
 * lists (friends, followed users, fans, cached strangers) and room lists. Friends and strangers
 * are looked up by matching a peer string against id or username. The add methods reject an entry
 * whose id already matches, and both are synchronized, while the plain list getters hand out the
 * live lists. getLiveRooms merges the owned and managed chatrooms into a fresh list.
 */
package com.obbetix.eim.bean;

import com.obbetix.eim.apis.MZDataWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MZUser extends MZUserBaseInfo
{
    /**
     * Separate from the coin field inherited from MZUserBaseInfo; nothing here links the two.
     */
    int totalCoin;

    Boolean emailVerified = false;
    String autograph;
    String role;
    String email;
    String phone;
    Boolean phoneVerified = false;

    List<String> tags;

    /** 用户状态，false:表示用户禁用，true:表示用户启用 */
    Boolean enable;

    /** 好友列表 **/
    List<MZUserBaseInfo> friends = new ArrayList<>();
    /** 关注列表 **/
    List<MZUserBaseInfo> followedUsers = new ArrayList<>();
    /** 粉丝列表 **/
    List<MZUserBaseInfo> fans = new ArrayList<>();

    /** 缓存陌生人 **/
    List<MZUserBaseInfo> strangers = new ArrayList<>();

    /**
     * Rooms checked by isRoomHosted; kept apart from the owned and managed chatroom lists that
     * getLiveRooms merges.
     */
    private List<MZManageRoomInfo> hostedRooms = new ArrayList<>();
    
    /** 用户拥有的所有的聊天室 **/
    private List<MZRoomInfo> ownedChatrooms = new ArrayList<>();

    /** 用户管理的所有的聊天室 **/
    private List<MZRoomInfo> managedChatrooms = new ArrayList<>();

    /** 关注的聊天室 **/
    private MZDataWrapper<MZRoomInfo> followedRooms = new MZDataWrapper<>();


    public List<MZRoomInfo> getOwnedChatrooms()
    {
        return ownedChatrooms;
    }

    public void setOwnedChatrooms(List<MZRoomInfo> chatrooms)
    {
        this.ownedChatrooms = chatrooms;
    }

    public List<MZRoomInfo> getManagedChatrooms()
    {
        return managedChatrooms;
    }

    public void setManagedChatrooms(List<MZRoomInfo> managedChatrooms)
    {
        this.managedChatrooms = managedChatrooms;
    }

    /**
     * Builds a new list on each call, owned rooms first and then managed ones, so a room in both
     * lists appears twice; for example, 2 owned and 1 managed give 3 entries. A list set to null
     * makes addAll throw NullPointerException.
     */
    public List<MZRoomInfo> getLiveRooms()
    {
        List<MZRoomInfo> allRooms = new ArrayList<>();
        allRooms.addAll(ownedChatrooms);
        allRooms.addAll(managedChatrooms);
        return allRooms;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getPhoneVerified() {
        return phoneVerified;
    }

    public void setPhoneVerified(Boolean phoneVerified) {
        this.phoneVerified = phoneVerified;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(Boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getAutograph() {
        return autograph;
    }

    public void setAutograph(String autograph) {
        this.autograph = autograph;
    }

    public int getTotalCoin() {
        return totalCoin;
    }

    public void setTotalCoin(int totalCoin) {
        this.totalCoin = totalCoin;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<MZUserBaseInfo> getFans() {
        return fans;
    }

    public void setFans(List<MZUserBaseInfo> fans) {
        this.fans = fans;
    }

    public List<MZUserBaseInfo> getStrangers() {
        return strangers;
    }

    public void setStrangers(List<MZUserBaseInfo> strangers) {
        this.strangers = strangers;
    }

    public List<MZUserBaseInfo> getFriends()
    {
        return friends;
    }

    public void setFriends(List<MZUserBaseInfo> friends)
    {
        this.friends = friends;
    }

    /**
     * Returns the first friend whose id or username equals peerId exactly (case-sensitive), or
     * null when the list is null, empty or has no match. A friend with a null id throws
     * NullPointerException before any match is tried.
     */
    public MZUserBaseInfo getFriend(String peerId)
    {
        if ( getFriends() != null && !getFriends().isEmpty() )
        {
            for ( MZUserBaseInfo friend : friends )
            {
                if ( friend.getId().equals(peerId) || friend.getUsername().equals(peerId) )
                    return friend;
            }
        }
        return null;
    }

    /**
     * Dedupes by id through getFriend, which also compares usernames, so a newcomer whose id
     * equals an existing friend's username is rejected too. Returns false on a duplicate or a null
     * list, otherwise the result of List.add.
     */
    public synchronized boolean addFriend(MZUserBaseInfo friend)
    {
        if ( getFriends() != null && getFriend(friend.getId()) == null )
        {
            return getFriends().add(friend);
        }
        return false;
    }

    public List<MZUserBaseInfo> getFollowedUsers() {
        return followedUsers;
    }

    public void setFollowedUsers(List<MZUserBaseInfo> followedUsers) {
        this.followedUsers = followedUsers;
    }

    public MZDataWrapper<MZRoomInfo> getFollowedRooms()
    {
        return followedRooms;
    }

    /**
     * Delegates to the wrapper, so it throws NullPointerException if setFollowedRooms was given
     * null.
     */
    public List<MZRoomInfo> getFollowedRoomsData() {
        return followedRooms.getData();
    }

    public void setFollowedRooms(MZDataWrapper<MZRoomInfo> followedRooms)
    {
        this.followedRooms = followedRooms;
    }

    public List<MZManageRoomInfo> getHostedRooms() {
        return hostedRooms;
    }

    public void setHostedRooms(List<MZManageRoomInfo> hostedRooms) {
        this.hostedRooms = hostedRooms;
    }

    public Boolean hasBuddies()
    {
        return !( friends == null || friends.isEmpty());
    }

    /**
     * Compares ids ignoring case, unlike the exact match in getFriend and getStranger; returns
     * false when the list is null or no id matches.
     */
    public Boolean isRoomHosted(String id)
    {
        if ( getHostedRooms() != null ) {
            Iterator<MZManageRoomInfo> iterator = getHostedRooms().iterator();
            while ( iterator.hasNext() ) {
                if ( iterator.next().getId().equalsIgnoreCase(id) )
                {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized MZUserBaseInfo getStranger(String peerId)
    {
        if ( strangers != null && !strangers.isEmpty() )
        {
            for ( MZUserBaseInfo stranger : strangers )
            {
                if ( stranger.getId().equals(peerId) || stranger.getUsername().equals(peerId) )
                    return stranger;
            }
        }
        return null;
    }

    /**
     * Uses the same dedupe rule as addFriend. The nested call to getStranger re-enters this
     * object's monitor, which Java allows, so the check and the add happen under one lock.
     */
    public synchronized boolean addStranger(MZUserBaseInfo stranger)
    {
        if ( ( strangers != null && getStranger(stranger.getId()) == null ) )
        {
            return strangers.add(stranger);
        }
        return false;
    }
}
