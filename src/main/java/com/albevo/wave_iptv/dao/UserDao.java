package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import p2.z_2;

/**
 * Users are addressed by id, except findByName, which takes a name, and getCurrentUser, which
 * takes nothing.
 */
public interface UserDao {

    int countUsers();

    ArrayList getAllUsers();

    z_2 observeUser(long userId);

    UserEntity findByName(String userName);

    UserEntity getCurrentUser();

    UserEntity getUser(long userId);

    void updateUser(UserEntity user);

    void clearUserData(long user);

    long insertUser(UserEntity user);

    void removeUser(long userId);

}
