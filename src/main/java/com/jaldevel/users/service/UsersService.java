/*
 * Serves the users table for administration. Registration rejects a phone already held by a
 * non-deleted local user and otherwise delegates to RcUsersService. Paged listing and counting
 * share one query builder that also gathers each user's group names, and edits or soft deletes are
 * followed by a remote cache clear. Two further queries list users not linked to a given id
 * through friendships, one for each direction of that relation.
 */
package com.jaldevel.users.service;

import com.jaldevel.common.service.JdbcDao;
import com.jaldevel.common.vo.RongCloudResult;
import com.jaldevel.data.service.DataVersionsService;
import com.jaldevel.heart.utils.DateUtils;
import com.jaldevel.po.Users;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;

@Component
public class UsersService {
    @Autowired
    RcUsersService rcUsersService;

    @Autowired
    DataVersionsService dataVersionsService;

    @Autowired
    private JdbcDao jdbcDao;

    /**
     * 注册用户
     * @param user
     * @return
     */
    public RongCloudResult register(Users user) {

        Users u = findUserByPhone(user.getPhone());
        // Only non-deleted users are checked, so a phone freed by a soft delete can be registered
        // again locally. The error message embeds the phone in an HTML span for display.
        if (u!=null){
            return RongCloudResult.error("-1","手机号[<span style='color:#3399fe'>"+user.getPhone()+"</span> ]的用户已经存在");
        }
        return rcUsersService.register(user);
    }

    public RongCloudResult resetPassword(Users user) {
        // The new password is read from the passwordSalt field and passed on unchanged.
        return rcUsersService.resetPassword(user.getPhone(), user.getPasswordSalt());
    }

    public Users findUserByPhone(String phone){

        List<Object> params = new ArrayList<Object>();
        params.add(phone);
        List<Users> users = jdbcDao.queryList("select * from users where phone=? and deletedAt is null", params,Users.class);
        // Returns the first match when several non-deleted users share a phone, and null when none
        // do.
        if (users==null||users.isEmpty()){
            return null;
        }
        return users.get(0);
    }


    //查询人员表
    public List<Users> listPage(final Pageable page, Users query){

        List<Object> params = new ArrayList<Object>();
        String sql = getSQL(query, params);
        String ssql = "select temp_page.* from( %s ) temp_page";
        ssql = ssql.replace("%s",sql);
        // A null page returns every matching user. Otherwise page numbers are 1-based: page 3 of
        // size 20 gives limit 40,20.
        if (null!=page) {
            ssql += " limit %d1,%d2";
            ssql = ssql.replace("%d1", (page.getPageNumber() - 1) * page.getPageSize() + "");
            ssql = ssql.replace("%d2", page.getPageSize() + "");
        }
        return jdbcDao.queryList(ssql, params,Users.class);
    }

    private String getSQL(Users query, List<Object> params) {
        // Left joins keep users who have no current membership; their region is null. GROUP_CONCAT
        // with distinct joins the names of the non-deleted groups a user belongs to, so a user in
        // groups named A and B gets region A,B.
        String sql = "select u.id,\n" +
                "             u.phone,\n" +
                "             u.nickname,\n" +
                "             u.portraitUri,\n" +
                "             u.groupCount,\n" +
                "             u.timestamp,\n" +
                "             u.createdAt,\n" +
                "             u.isBoss,\n" +
                "             u.updatedAt,\n" +
                "             GROUP_CONCAT(distinct g.name SEPARATOR ',') region\n" +
                "      from users u\n" +
                "               left join group_members gm on u.id = gm.memberId and gm.isDeleted = 0\n" +
                "               left join `groups` g on gm.groupId = g.id and g.deletedAt is null\n" +
                "      where u.deletedAt is null\n";
        // Filters go into the WHERE clause before the GROUP BY is appended, so they must stay
        // above it. Values are wrapped in % for substring matching.
        if (StringUtils.isNotBlank(query.getPhone())) {
            sql += " and phone like ?";
            params.add("%"+query.getPhone()+"%");
        }
        if (StringUtils.isNotBlank(query.getNickname())) {
            sql += " and nickname like ?";
            params.add("%"+query.getNickname()+"%");
        }
        // Grouping by u.id yields one row per user, so listPageCount counts users rather than
        // memberships.
        sql+="        group by u.id,\n" +
                "                 u.phone,\n" +
                "                 u.nickname,\n" +
                "                 u.portraitUri,\n" +
                "                 u.groupCount,\n" +
                "                 u.timestamp,\n" +
                "                 u.createdAt,\n" +
                "                 u.updatedAt";
        return sql;
    }

    //根据用户id获取用户信息
    public Map<String,Object> findUserById(long id) {
        // Unlike findUserByPhone, this lookup does not exclude soft-deleted users.
        List<Object> params = new ArrayList<Object>();
        params.add(id);
        return jdbcDao.queryMap("select * from users where id=?", params);
    }

    public void updatePhoneAndNickName(Users users) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Phone, nickname, portraitUri and isBoss are all written from the given object, not only
        // phone and nickname.
        String sql = "update users set  phone=?,nickname=?,portraitUri=?,isBoss=? where id=?";
        params.add(users.getPhone());
        params.add(users.getNickname());
        params.add(users.getPortraitUri());
        params.add(users.getIsBoss());
        params.add(users.getId());
        jdbcDao.execute(sql,params);
        //刷新融云人员缓存
        rcUsersService.clearCache();
    }

    public void deleteit(String id) throws Exception {
        List<Object> params = new ArrayList<Object>();
        // Marks the user deleted with the current time instead of removing the row.
        // findUserByPhone, listPage and findBoosList then skip that user.
        String sql = "update users set  deletedAt=? where id=?";
        params.add(DateUtils.getCurrentDateTime());
        params.add(id);
        jdbcDao.execute(sql,params);
        //刷新融云人员缓存
        rcUsersService.clearCache();
    }

    public long listPageCount(Users query){
        List<Object> params = new ArrayList<Object>();
        String sql = getSQL(query, params);
        String ssql = "select count(0) COUNT from( %s ) temp_page";
        ssql = ssql.replace("%s",sql);
        // Counts rows of the grouped query, one per matching user, using the same filters as
        // listPage.
        return Long.parseLong(jdbcDao.queryMap(ssql, params).get("COUNT")+"");
    }

    public List<Users> findBoosList() {
        List<Object> params = new ArrayList<Object>();
        // Returns non-deleted users whose isBoss is 1.
        String ssql = "select * from users where deletedAt is null and isBoss=1 ";
        return jdbcDao.queryList(ssql, params, Users.class);
    }

    public List<Users> getAllUsersByBoss(long id) {
        List<Object> params = new ArrayList<Object>();
        // Returns users for whom no friendships row has them as userId and the given id as
        // friendId. Soft-deleted users are not filtered out, and the given id itself is included
        // unless such a row exists for it.
        String ssql = "select u.*\n" +
                "from users u\n" +
                "where u.id not in(\n" +
                "    select f.userId\n" +
                "    from friendships f where f.friendId="+id+" and f.userId=u.id\n" +
                "    )";
        return jdbcDao.queryList(ssql, params, Users.class);
    }

    public List<Users> getAllUsersByEtrade(long id) {
        List<Object> params = new ArrayList<Object>();
        // Same as getAllUsersByBoss in the other direction: returns users that never appear as
        // friendId in a friendships row whose userId is the given id.
        String ssql = "select u.*\n" +
                "from users u\n" +
                "where u.id not in(\n" +
                "    select f.friendId\n" +
                "    from friendships f where f.userId="+id+" and f.friendId=u.id\n" +
                ")";
        return jdbcDao.queryList(ssql, params, Users.class);
    }
}
