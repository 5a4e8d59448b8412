// The profile page: welcome, create-account, sign-in and account screens. Each form posts its
// message to the app ("Verb|<user name in Base64>%FIELDSEP%<password>..."); the app answers by
// calling the functions below.
function post(message) {
    if (window.appInterface) {
        window.appInterface.postMessage(message);
    }
}

// The user name goes Base64-encoded (its UTF-8 bytes), as the app decodes it.
function encode(text) {
    return btoa(unescape(encodeURIComponent(text)));
}

function showMessage(text) {
    var messages = document.querySelectorAll('.message');
    for (var i = 0; i < messages.length; i++) {
        messages[i].textContent = text;
    }
}

// Shows one screen and tells the app, which sets its title.
function navigate(screen) {
    var screens = document.querySelectorAll('.screen');
    for (var i = 0; i < screens.length; i++) {
        screens[i].classList.toggle('current', screens[i].id === screen);
    }
    showMessage('');
    post('Screen|' + screen);
}

function createAccount() {
    showMessage('Creating your account...');
    post('CreateAccount|' + encode(document.getElementById('createEmail').value) + '%FIELDSEP%' + document.getElementById('createPassword').value);
    return false;
}

// The last sign-in, kept for tryPlayerIOLogin(); migrating while its migration runs.
var signingIn = null;
var migrating = false;

function login(name, password) {
    signingIn = { name: name, password: password };
    migrating = false;
    showMessage('Signing in...');
    post('LoginAccount|' + encode(name) + '%FIELDSEP%' + password);
}

function signIn() {
    login(document.getElementById('signInEmail').value, document.getElementById('signInPassword').value);
    return false;
}

// The app found the older version's player name and password: sign in with them. If no account
// has that name, the app calls tryPlayerIOLogin() and the older account is taken over.
function migrateAccount(name, password) {
    navigate('signInScreen');
    document.getElementById('signInEmail').value = name;
    document.getElementById('signInPassword').value = password;
    login(name, password);
}

// No account has the name just signed in with: take over the older account of that name and
// password (the third field, the older data, is left empty).
function tryPlayerIOLogin() {
    migrating = true;
    showMessage('Looking for your older account...');
    post('MigrateAccount|' + encode(signingIn.name) + '%FIELDSEP%' + signingIn.password + '%FIELDSEP%');
}

function createAccountExists() {
    showMessage('An account with this email already exists. Sign in instead.');
}

function loginAccountInvalid() {
    showMessage('The password is not right.');
}

function unknownError() {
    showMessage(migrating ? 'No account with this name and password was found.' : 'Something went wrong. Please try again.');
    migrating = false;
}

function createAccountSuccess() {
    showMessage('Your account has been created.');
}

function loginAccountSuccess() {
    showMessage('You are signed in.');
}
