/*
 * Stamps version columns in data_versions with epoch-millisecond values parsed from a timestamp
 * string. The target is either one user's row or, through a join on friendships or group_members,
 * the rows of every user linked to a friend or group id. Each method binds its positional
 * parameters in the order the placeholders appear in its SQL and runs one update through JdbcDao.
 * An id that matches nothing updates no rows.
 */
package com.jaldevel.data.service;

import com.jaldevel.common.service.JdbcDao;
import com.jaldevel.heart.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataVersionsService {
    @Autowired
    private JdbcDao jdbcDao;
    /**
     * 更新用户的版本时间戳
     * @param userId
     * @param timestamp
     * @throws Exception
     */
    public void updateUserVersion(String userId,String timestamp) throws Exception {
        // The version is bound before the user id because the SET placeholder comes before the
        // WHERE placeholder in this statement.
        List<Object> params = new ArrayList<Object>();
        // DateUtils.stringToDate turns the string into a Date, and getTime gives milliseconds
        // since the epoch; GroupService passes strings built with the pattern yyyy-MM-dd HH:mm:ss.
        params.add(DateUtils.stringToDate(timestamp).getTime());
        params.add(userId);
        jdbcDao.execute("update data_versions set userVersion=? where userId=?", params);
    }

    /**
     * 更新指定用户的好友版本时间戳
     * @param userId
     * @param timestamp
     * @throws Exception
     */
    public void updateFriendshipVersion(String userId,String timestamp) throws Exception{
        List<Object> params = new ArrayList<Object>();
        params.add(DateUtils.stringToDate(timestamp).getTime());
        params.add(userId);
        jdbcDao.execute("update data_versions set friendshipVersion=? where userId=?",params);
    }

    /**
     * 更新所有好友时间戳,只修改修改的好友的.
     * @param userId
     * @param timestamp
     * @throws Exception
     */
    public void updateAllFriendshipVersion(String userId,String timestamp) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // The userId argument binds to f.friendId, not to d.userId. So the rows updated belong to
        // every user whose friendship row names this user as friend with status 20; the given
        // user's own row is not touched.
        params.add(userId);
        params.add(DateUtils.stringToDate(timestamp).getTime());
        jdbcDao.execute("UPDATE data_versions d " +
                "JOIN friendships f ON d.userId = f.userId AND f.friendId = ? AND f.status = 20 " +
                "SET d.friendshipVersion = ?",params
        );
    }

    /**
     * 更新小组的时间戳
     * @param groupId
     * @param timestamp
     * @throws Exception
     */
    public void updateGroupVersion(String groupId,String timestamp) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // The group id is bound first because its placeholder sits in the JOIN clause before SET.
        // Only members with isDeleted = 0 are reached, so members already flagged or removed keep
        // their old version.
        params.add(groupId);
        params.add(DateUtils.stringToDate(timestamp).getTime());
        jdbcDao.execute("UPDATE data_versions d " +
                        "JOIN group_members g ON d.userId = g.memberId AND g.groupId = ? AND g.isDeleted = 0 " +
                        "SET d.groupVersion = ?",params
        );
    }

    /**
     * 更新小组成员时间戳
     * @param groupId
     * @param timestamp
     * @throws Exception
     */
    public void updateGroupMemberVersion(String groupId,String timestamp) throws Exception {
        List<Object> params = new ArrayList<Object>();
        params.add(groupId);
        // The same value fills both SET placeholders, so groupVersion and groupMemberVersion end
        // up equal for every matched member.
        params.add(DateUtils.stringToDate(timestamp).getTime());
        params.add(DateUtils.stringToDate(timestamp).getTime());
        jdbcDao.execute("UPDATE data_versions d " +
                "JOIN group_members g ON d.userId = g.memberId AND g.groupId = ? AND g.isDeleted = 0 " +
                "SET d.groupVersion = ?, d.groupMemberVersion = ?",params
        );
    }
}
