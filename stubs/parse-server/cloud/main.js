// cloud/main.js: stand-in for the io.newfaces app's own server-side (cloud) functions, which the
// project does not hold. Each function computes its answer from its input and the database.
// Loaded by server.js (option `cloud`). Add a function with Parse.Cloud.define(name, handler).
//
// Wire format: Parse Server encodes a function's result with Parse._encode, so a JS Date in the
// result reaches the client as {"__type":"Date","iso":"..."} (decoded into java.util.Date by the
// Android SDK) and a Parse.Object as {"__type":"Object","className":...,"objectId":...}.

// getServerTime: params {} -> {timestamp: Date (now)}. Read by MainActivity.
Parse.Cloud.define('getServerTime', () => {
  return { timestamp: new Date() };
});

// The radar's range, as AppConfig.maxDistanceKm in the app.
const MAX_DISTANCE_KM = 3.0;
// The free pro lottery is for first users in and around Berlin.
const BERLIN = new Parse.GeoPoint(52.520008, 13.404954);
const BERLIN_RADIUS_KM = 30;
const FREE_PRO_DAYS = 365;

function isVisible(user) {
  const until = user.get('visibleUntil');
  return user.get('currentStatus') === 1 && until instanceof Date && until > new Date();
}

function blocks(user, otherId) {
  return (user.get('blockedUsers') || []).indexOf(otherId) >= 0;
}

function bothUsersAcl(userId, otherId) {
  const acl = new Parse.ACL();
  [userId, otherId].forEach((id) => {
    acl.setReadAccess(id, true);
    acl.setWriteAccess(id, true);
  });
  return acl;
}

async function saveMessage(sender, recipientId, conversationId, text, distanceInMeters) {
  const message = new Parse.Object('Message');
  message.set({
    conversationId, senderId: sender.id, senderName: sender.get('name'), recipientId, text,
    contentType: 1, status: 1, sentAt: new Date(), distanceInMeters,
  });
  message.setACL(bothUsersAcl(sender.id, recipientId));
  return message.save(null, { useMasterKey: true });
}

// Fields the app reads but never writes: the thumbnail, when the location and when the name or
// gender last changed.
Parse.Cloud.beforeSave(Parse.User, (request) => {
  const user = request.object;
  const original = request.original;
  const changed = user.dirtyKeys();
  if (changed.includes('picture')) {
    user.set('thumbPicture', user.get('picture'));
  }
  if (changed.includes('location')) {
    user.set('locationTimestamp', new Date());
  }
  ['name', 'gender'].forEach((field) => {
    if (original && original.get(field) !== undefined && changed.includes(field)
        && original.get(field) !== user.get(field)) {
      user.set(field === 'name' ? 'changedNameAt' : 'changedGenderAt', new Date());
    }
  });
});

// Each new message counts on its conversation, for the creator's quota until it is accepted.
Parse.Cloud.afterSave('Message', async (request) => {
  if (request.original) {
    return;
  }
  const conversation = new Parse.Object('Conversation');
  conversation.id = request.object.get('conversationId');
  conversation.increment('numberMessages');
  await conversation.save(null, { useMasterKey: true });
});

// checkFreePro: {location} -> {resultCode: 2} outside Berlin; inside, the location is kept as a
// FirstUserLocation and its slot counted against the config's "freeProSlots":
// {resultCode: 1, wonFreePro, freeProSlotNumber, freeProSlotsLeft, firstUserLocationObjectId,
// freeProValidUntil}.
Parse.Cloud.define('checkFreePro', async (request) => {
  const point = request.params.location;
  const location = point && new Parse.GeoPoint(point.latitude, point.longitude);
  if (!location || location.kilometersTo(BERLIN) > BERLIN_RADIUS_KM) {
    return { resultCode: 2 };
  }
  const config = await Parse.Config.get({ useMasterKey: true });
  const slots = config.get('freeProSlots') || 0;
  const won = await new Parse.Query('FirstUserLocation').equalTo('wonFreePro', true)
    .count({ useMasterKey: true });
  const wonFreePro = won < slots;
  const validUntil = new Date(Date.now() + FREE_PRO_DAYS * 24 * 3600 * 1000);
  const firstUserLocation = new Parse.Object('FirstUserLocation');
  firstUserLocation.set({ location, wonFreePro });
  if (wonFreePro) {
    firstUserLocation.set({ freeProSlotNumber: won + 1, freeProValidUntil: validUntil });
  }
  await firstUserLocation.save(null, { useMasterKey: true });
  return {
    resultCode: 1, wonFreePro, freeProSlotNumber: won + 1, freeProSlotsLeft: Math.max(slots - won - 1, 0),
    firstUserLocationObjectId: firstUserLocation.id, freeProValidUntil: validUntil,
  };
});

// changeVisibility: {currentStatus, visibleMinutes} -> the caller's status, visible until now plus
// visibleMinutes: {resultCode: 1, visibleUntil}.
Parse.Cloud.define('changeVisibility', async (request) => {
  const user = request.user;
  if (!user) {
    return { resultCode: 2, errorMsg: 'not logged in' };
  }
  const visibleUntil = new Date(Date.now() + request.params.visibleMinutes * 60 * 1000);
  user.set('currentStatus', request.params.currentStatus);
  user.set('visibleUntil', visibleUntil);
  await user.save(null, { useMasterKey: true });
  return { resultCode: 1, visibleUntil };
});

// radarQuery: {} -> {resultCode: 1, users}: the visible users within the radar's range of the
// caller's location, as a JSON string; {resultCode: 2, errorMsg} when the caller has no location.
Parse.Cloud.define('radarQuery', async (request) => {
  const user = request.user;
  const location = user && user.get('location');
  if (!location) {
    return { resultCode: 2, errorMsg: 'no location' };
  }
  const users = await new Parse.Query(Parse.User)
    .withinKilometers('location', location, MAX_DISTANCE_KM)
    .equalTo('currentStatus', 1)
    .greaterThan('visibleUntil', new Date())
    .notEqualTo('objectId', user.id)
    .limit(1000)
    .find({ useMasterKey: true });
  return {
    resultCode: 1,
    users: JSON.stringify(users.map((other) => ({
      name: other.get('name'),
      objectId: other.id,
      gender: other.get('gender'),
      thumbPicture: other.get('thumbPicture') ? { url: other.get('thumbPicture').url() } : undefined,
      location: { latitude: other.get('location').latitude, longitude: other.get('location').longitude },
      blockedUsers: other.get('blockedUsers') || [],
      favoritedUsers: other.get('favoritedUsers') || [],
    }))),
  };
});

// createConversation: {withUserId, distanceInMeters, message} -> a conversation with its first
// message, for both users only: {resultCode: 1, conversationId, messageId}; {resultCode: 2,
// errorMsg} when either user blocked the other or is not visible.
Parse.Cloud.define('createConversation', async (request) => {
  const user = request.user;
  const partner = await new Parse.Query(Parse.User).get(request.params.withUserId, { useMasterKey: true });
  if (blocks(user, partner.id) || blocks(partner, user.id)) {
    return { resultCode: 2, errorMsg: 'blocked' };
  }
  if (!isVisible(user) || !isVisible(partner)) {
    return { resultCode: 2, errorMsg: 'not visible' };
  }
  const conversation = new Parse.Object('Conversation');
  conversation.set({ user1: user.id, user2: partner.id, accepted: false, numberMessages: 0 });
  conversation.setACL(bothUsersAcl(user.id, partner.id));
  await conversation.save(null, { useMasterKey: true });
  const message = await saveMessage(user, partner.id, conversation.id, request.params.message,
    request.params.distanceInMeters);
  return { resultCode: 1, conversationId: conversation.id, messageId: message.id };
});

// acceptConversation: {withUserId, message, distanceInMeters, conversationId} -> the partner's
// reply accepts the conversation: {resultCode: 1, messageId}; {resultCode: 2, errorMsg} when the
// caller is not its recipient or is blocked.
Parse.Cloud.define('acceptConversation', async (request) => {
  const user = request.user;
  const conversation = await new Parse.Query('Conversation')
    .get(request.params.conversationId, { useMasterKey: true });
  const partner = await new Parse.Query(Parse.User).get(request.params.withUserId, { useMasterKey: true });
  if (conversation.get('user2') !== user.id || conversation.get('user1') !== partner.id) {
    return { resultCode: 2, errorMsg: 'not the recipient' };
  }
  if (blocks(user, partner.id) || blocks(partner, user.id)) {
    return { resultCode: 2, errorMsg: 'blocked' };
  }
  conversation.set('accepted', true);
  await conversation.save(null, { useMasterKey: true });
  const message = await saveMessage(user, partner.id, conversation.id, request.params.message,
    request.params.distanceInMeters);
  return { resultCode: 1, messageId: message.id };
});

// blockedUser: {blockedUserId} -> {resultCode: 1}. The app saves its own blockedUsers; the blocked
// user would be told by a push, and there is no push service here.
Parse.Cloud.define('blockedUser', () => {
  return { resultCode: 1 };
});
