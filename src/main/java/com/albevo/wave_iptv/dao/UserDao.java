package com.albevo.wave_iptv.dao;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

import androidx.lifecycle.LiveData;

/**
 * Users are addressed by id, except getUserByName, which takes a name, and getLastActiveUser,
 * which takes nothing.
 */
public interface UserDao {

    int countUsers();

    ArrayList<UserEntity> getAllUsers();

    LiveData<UserEntity> observeUser(long userId);

    UserEntity getUserByName(String userName);

    UserEntity getLastActiveUser();

    UserEntity getUserById(long userId);

    void updateUser(UserEntity user);

    void updateLastActive(long userId);

    long insertUser(UserEntity user);

    void deleteUser(long userId);

}
